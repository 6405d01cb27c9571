package hu.ralsaza.besttaxi.entities;

import com.google.gson.annotations.Expose;
import com.orm.SugarRecord;

import java.util.Date;

import lombok.Data;

/**
 * Hibák/kivételek tárolása.
 */
@Data
public class ErrorMessage extends SugarRecord<ErrorMessage> {
    /**
     * Counts objects built through the no-argument constructor only, starting from 1, so after one
     * such construction it reads 2.
     */
    public static long INSTANCES = 1;

    @Expose
    private Long id;
    @Expose
    private String message;
    @Expose
    private Date recordDate;
    @Expose
    private Boolean active;
    @Expose
    private String exceptionType;
    @Expose
    private String device;
    @Expose
    private String androidSdk;
    @Expose
    private String androidRelease;
    @Expose
    private String stackTrace;
    @Expose
    private String cause;
    @Expose
    private Long accountId;
    /**
     * Exposed for Gson but set by no constructor here; the full constructor fills only accountId.
     */
    @Expose
    private Account account;

    /**
     * Üres konstruktor, növeli a példányszámlálót.
     */
    public ErrorMessage() {
        // Only this constructor increments the counter; the id-only and full-field constructors
        // leave it unchanged.
        INSTANCES++;
    }

    /**
     * Csak azonosítóval.
     *
     * @param id
     *            azonosító
     */
    public ErrorMessage(Long id) {
        this.id = id;
    }

    /**
     * Minden mező megadásával.
     *
     * @param id
     *            azonosító
     * @param message
     *            üzenet
     * @param recordDate
     *            időpont
     * @param active
     *            aktív
     * @param exceptionType
     *            kivételtípus
     * @param device
     *            ki küldte
     * @param androidSdk
     *            android sdk
     * @param androidRelease
     *            android release
     * @param stackTrace
     *            veremtartalom
     * @param cause
     *            ok
     * @param accountId
     *            melyik felhasználóhoz tartozik
     */
    public ErrorMessage(Long id, String message, Date recordDate, Boolean active, String exceptionType, String device, String androidSdk, String androidRelease, String stackTrace,
            String cause, Long accountId) {
        this.id = id;
        this.message = message;
        this.recordDate = recordDate;
        this.active = active;
        this.exceptionType = exceptionType;
        this.device = device;
        this.androidSdk = androidSdk;
        this.androidRelease = androidRelease;
        this.stackTrace = stackTrace;
        this.cause = cause;
        this.accountId = accountId;
    }
}
