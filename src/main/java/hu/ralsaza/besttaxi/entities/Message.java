package hu.ralsaza.besttaxi.entities;

import java.util.Date;

import lombok.Data;

/**
 * Üzenet adatszerkezet.
 */
@Data
public class Message {
    private Long id;
    private String message;
    private Date recordDate;
    private Long accountId;

    /**
     * No constructor sets this; the full constructor stores only accountId, so account stays null
     * until set.
     */
    private Account account;

    /**
     * Üres konstruktor.
     */
    public Message() {
    }

    /**
     * Egy azonosítós.
     *
     * @param id
     *            azonosító.
     */
    public Message(Long id) {
        this.id = id;
    }

    /**
     * Paraméterekkel.
     * @param id azonosító
     * @param message üzenet
     * @param recordDate dátum
     * @param accountId melyik felhasználó
     */
    public Message(Long id, String message, Date recordDate, Long accountId) {
        this.id = id;
        this.message = message;
        this.recordDate = recordDate;
        this.accountId = accountId;
    }
}
