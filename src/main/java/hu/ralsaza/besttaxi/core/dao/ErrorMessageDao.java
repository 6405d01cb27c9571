package hu.ralsaza.besttaxi.core.dao;

import hu.ralsaza.besttaxi.entities.ErrorMessage;

import java.util.List;

/**
 * Crash reports kept on the device until the server has saved them.
 */
public class ErrorMessageDao {

    /**
     * The reports not yet saved by the server.
     */
    public static List<ErrorMessage> getAllActiveErrorMessage() {
        return ErrorMessage.find(ErrorMessage.class, "active = ?", "1");
    }

    /**
     * Marks the report the server saved under this clientId (its local id) as sent.
     */
    public static void inactiveErrorMessage(Long clientId) {
        ErrorMessage errorMessage = ErrorMessage.findById(ErrorMessage.class, clientId);
        if (errorMessage != null) {
            errorMessage.setActive(false);
            errorMessage.save();
        }
    }

}
