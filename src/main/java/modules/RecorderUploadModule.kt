/*
 * Tells Dagger which implementation stands behind each upload-side interface, and builds the
 * network helper from the Android Context. Each bind method takes a concrete instance that Dagger
 * builds and returns it unchanged as its interface. RecorderUploadPresenterFactory,
 * RecordingUploadInteractorBuilderFactory, SimpleUploadInteractorFactory and
 * UpdateTaskQueueInteractorFactory reach the bindings through these methods.
 */
package modules

import android.content.Context
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskQueueInteractor
import com.garmevex.dictate.rules.domain.interactor.task.UpdateTaskQueueInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.uploader.SimpleUploadInteractor
import com.garmevex.dictate.rules.domain.interactor.uploader.SimpleUploadInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.uploader.builder.RecordingUploadInteractorBuilder
import com.garmevex.dictate.rules.domain.interactor.uploader.builder.RecordingUploadInteractorBuilderImpl
import com.garmevex.dictate.rules.helper.NetworkHelper
import com.garmevex.dictate.rules.helper.NetworkHelperImpl
import com.garmevex.dictate.rules.presenter.home.RecorderUploadPresenter
import com.garmevex.dictate.rules.presenter.home.RecorderUploadPresenterImpl
import dagger.Module
import dagger.Provides

/**
 * The upload services' bindings: RecorderUploadService's presenter and what it builds, and
 * RecorderSimpleUploadService's interactor.
 */
@Module
class RecorderUploadModule {

    /**
     * Each call wraps the given Context in a new NetworkHelperImpl; no instance is kept here.
     */
    @Provides
    fun provideNetworkHelper(context: Context): NetworkHelper = NetworkHelperImpl(context)

    /**
     * Returns the very builder it is given, only retyped as the interface.
     */
    @Provides
    fun bindRecordingUploadInteractorBuilder(builder: RecordingUploadInteractorBuilderImpl): RecordingUploadInteractorBuilder = builder

    @Provides
    fun bindUpdateTaskQueueInteractor(interactor: UpdateTaskQueueInteractorImpl): UpdateTaskQueueInteractor = interactor

    @Provides
    fun bindRecorderUploadPresenter(presenter: RecorderUploadPresenterImpl): RecorderUploadPresenter = presenter

    @Provides
    fun bindSimpleUploadInteractor(interactor: SimpleUploadInteractorImpl): SimpleUploadInteractor = interactor
}
