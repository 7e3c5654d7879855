package com.garmevex.dictate.rules.domain.interactor.mixer

import java.util.concurrent.Semaphore

/**
 * Lets one mix run at a time across all mixer interactors: a mix acquires the single permit before
 * it starts and releases it when it completes or fails.
 */
object MixerQueue {
    val semaphore = Semaphore(1)
}
