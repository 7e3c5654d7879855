/*
 * Declares access to the user's remember-subjects setting and to the last subjects used, for a
 * view with no callbacks of its own.
 */
package com.garmevex.dictate.rules.presenter.recorder

import com.garmevex.dictate.rules.domain.model.Subject
import com.garmevex.dictate.rules.presenter.View

interface RememberSubjectsPresenter {
  interface RememberSubjectView : View

  fun attachView(view: RememberSubjectView)

  fun rememberSubjectsEnabled(): Boolean

  fun findLastSubjects(): List<Subject>
}
