package hu.ralsaza.besttaxi.domain;

import lombok.Data;

/**
 * Error part of the server's answer; a request failed on the server when errorCount is not 0.
 */
@Data
public class ErrResult {
    private int errorCount;
}
