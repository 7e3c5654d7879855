/*
 * Declares the factory contract for the three interactors the recording upload flow needs: task
 * creation, recording mixing and recording upload, each obtained from its own build method.
 */
package com.garmevex.dictate.rules.domain.interactor.uploader.builder

import com.garmevex.dictate.rules.domain.interactor.mixer.RecordingMixerInteractor
import com.garmevex.dictate.rules.domain.interactor.task.CreateTaskInteractor
import com.garmevex.dictate.rules.domain.interactor.uploader.RecorderUploadInteractor

interface RecordingUploadInteractorBuilder {

    fun buildCreateTaskInteractor(): CreateTaskInteractor

    fun buildRecordingMixerInteractor(): RecordingMixerInteractor

    fun buildRecordingUploadInteractor(): RecorderUploadInteractor
}
