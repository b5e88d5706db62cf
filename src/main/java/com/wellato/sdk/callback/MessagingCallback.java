package com.wellato.sdk.callback;

import com.wellato.sdk.common.MessagingServiceException;

/**
 * Callback for Messaging module
 *
 */

public interface MessagingCallback {

    /**
     * Overridden to perform action when operation completes successfully
     * 
     * @param status - the result of the operation
     */
    public void onSuccess(boolean status);

    /**
     * Overridden to perform action when an exception has been generated
     * 
     * @param exception - the MessagingServiceException returned
     */
    public void onFailure(MessagingServiceException exception);

}
