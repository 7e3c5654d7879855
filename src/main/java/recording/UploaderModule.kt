/*
 * Holds the single mapping from CheckInvalidUploadInteractorImpl to its interface, which
 * CheckInvalidUploadInteractorFactory calls.
 */
package recording

import com.garmevex.dictate.rules.domain.interactor.uploader.CheckInvalidUploadInteractor
import com.garmevex.dictate.rules.domain.interactor.uploader.CheckInvalidUploadInteractorImpl

/**
 * Binds the invalid-upload check to its interface.
 */
internal class UploaderModule {

    /**
     * Returns the same object, only retyped as the interface.
     */
    fun bindCheckInvalidUploadInteractor(checkInvalidUploadInteractor: CheckInvalidUploadInteractorImpl): CheckInvalidUploadInteractor =
        checkInvalidUploadInteractor
}
