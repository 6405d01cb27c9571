package hu.ralsaza.besttaxi.domain;

import lombok.Data;

/**
 * A message the server sends to every user along with an answer. The record date comes already
 * formatted (yyyy.MM.dd HH:mm:ss) and is shown as it is.
 */
@Data
public class BroadcastMessage {
    private Long id;
    private String recordDate;
    private String message;
}
