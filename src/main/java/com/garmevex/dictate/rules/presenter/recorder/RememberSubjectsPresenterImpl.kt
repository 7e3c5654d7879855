/*
 * Reads the logged-in user's remember-subjects setting and recently used subjects. Each call opens
 * its own default Realm and closes it before returning. The results are plain values or detached
 * copies, so they stay readable after the close.
 */
package com.garmevex.dictate.rules.presenter.recorder

import com.garmevex.dictate.rules.domain.model.Subject
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.presenter.PresenterImpl
import io.realm.Realm
import io.realm.RealmList

class RememberSubjectsPresenterImpl :
  PresenterImpl<RememberSubjectsPresenter.RememberSubjectView, Nothing>(),
  RememberSubjectsPresenter {

  override fun attachView(view: RememberSubjectsPresenter.RememberSubjectView) {
    this.view = view
  }

  /**
   * Returns false when there is no valid user or no settings.
   */
  override fun rememberSubjectsEnabled(): Boolean {
    val realm = Realm.getDefaultInstance()
    val user: User? = loadValidUser(realm)
    var isRememberSubjectEnabled = false
    user?.userSettings?.let {
      isRememberSubjectEnabled = it.rememberPatients
    }
    realm.close()
    return isRememberSubjectEnabled
  }

  override fun findLastSubjects(): List<Subject> {
    val realm = Realm.getDefaultInstance()
    // No valid user gives an empty list.
    val lastSubjects: RealmList<Subject>? = loadValidUser(realm)?.let {
      it.lastUsedSubjects
    }
    // Copy the managed subjects before the realm is closed
    val copiedSubjects = lastSubjects?.map { realm.copyFromRealm(it) }
      ?: listOf()
    realm.close()
    return copiedSubjects
  }
}
