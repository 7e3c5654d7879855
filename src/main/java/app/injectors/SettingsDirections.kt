/*
 * Builds the navigation actions that leave the settings screen. Each companion factory method
 * wraps its arguments in a private NavDirections class. That class reports a fixed action id and
 * writes its fields into a Bundle under fixed string keys, which the destination must read back
 * under the same names. The user manual list and about actions carry no arguments. Every private
 * class compares and hashes by all of its fields, so two directions built from the same values are
 * interchangeable.
 */
package app.injectors

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.speech.write.R
import java.io.Serializable

class SettingsDirections {
  companion object SettingsDirectionsFactory {
    fun toGroup(cx: Int, cy: Int, GroupDialogPassiveMode: Boolean): NavDirections =
      ActionSettingsToGroup(cx, cy, GroupDialogPassiveMode)

    fun toDocumentType(
      cx: Int,
      cy: Int,
      GroupId: Int,
      SelectedDocumentTypeId: Int,
      DocumentTypeDialogPassiveMode: Boolean
    ): NavDirections =
      ActionSettingsToDocumentType(
          cx, cy,
        GroupId, SelectedDocumentTypeId,
        DocumentTypeDialogPassiveMode
      )

    fun toPriority(
      cx: Int,
      cy: Int,
      priorityValue: Int
    ): NavDirections =
        ActionSettingsToPriority(
                cx, cy,
                priorityValue
        )

    fun toVerifyPhone(
      user: User,
      skippable: Boolean
    ): NavDirections =
      ActionSettingsToVerifyPhone(
          user,
        skippable
      )

    fun toResetPassword(
      user: User,
      resetMode: Boolean
    ): NavDirections =
      ActionSettingsToResetPassword(
          user,
        resetMode
      )

    /**
     * These two actions take no arguments, so ActionOnlyNavDirections supplies just the action id
     * with an empty argument bundle.
     */
    fun toUserManualList(): NavDirections = ActionOnlyNavDirections(R.id.action_settings_to_user_manual_list)

    fun toAbout(): NavDirections = ActionOnlyNavDirections(R.id.action_settings_to_about)
  }

  /**
   * The fields are read-only, so one instance always produces the same bundle, the same equality
   * and the same hash.
   */
  private class ActionSettingsToGroup(
    private val cx: Int,
    private val cy: Int,
    private val GroupDialogPassiveMode: Boolean
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_settings_to_group

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putInt("cx", this.cx)
      result.putInt("cy", this.cy)
      result.putBoolean("GroupDialogPassiveMode", this.GroupDialogPassiveMode)
      return result
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      // Comparing exact classes rejects null and any other NavDirections type, so the cast on the
      // next step cannot throw.
      if (other?.javaClass != javaClass) return false

      other as ActionSettingsToGroup

      if (cx != other.cx) return false
      if (cy != other.cy) return false
      if (GroupDialogPassiveMode != other.GroupDialogPassiveMode) return false

      return true
    }

    /**
     * Combines the fields with the multiplier 31 and maps the flag to 1 or 0; for cx=1, cy=2 and a
     * true flag: 1*31+2=33, then 33*31+1=1024.
     */
    override fun hashCode(): Int {
      var result = cx
      result = 31 * result + cy
      result = 31 * result + if (GroupDialogPassiveMode) 1 else 0
      return result
    }

    override fun toString(): String {
      return "ActionSettingsToGroup(cx=$cx, cy=$cy, GroupDialogPassiveMode=$GroupDialogPassiveMode)"
    }
  }

  /**
   * Extends the cx and cy pair with a group id and a selected document type id; all five values go
   * into the bundle under keys spelled exactly like the fields.
   */
  private class ActionSettingsToDocumentType(
    private val cx: Int,
    private val cy: Int,
    private val GroupId: Int,
    private val SelectedDocumentTypeId: Int,
    private val DocumentTypeDialogPassiveMode: Boolean
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_settings_to_document_type

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putInt("cx", this.cx)
      result.putInt("cy", this.cy)
      result.putInt("GroupId", this.GroupId)
      result.putInt("SelectedDocumentTypeId", this.SelectedDocumentTypeId)
      result.putBoolean("DocumentTypeDialogPassiveMode", this.DocumentTypeDialogPassiveMode)
      return result
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other?.javaClass != javaClass) return false

      other as ActionSettingsToDocumentType

      if (cx != other.cx) return false
      if (cy != other.cy) return false
      if (GroupId != other.GroupId) return false
      if (SelectedDocumentTypeId != other.SelectedDocumentTypeId) return false
      if (DocumentTypeDialogPassiveMode != other.DocumentTypeDialogPassiveMode) return false

      return true
    }

    /**
     * The order of the fields matters: swapping GroupId and SelectedDocumentTypeId usually changes
     * the hash, while equals still compares each field to its own counterpart.
     */
    override fun hashCode(): Int {
      var result = cx
      result = 31 * result + cy
      result = 31 * result + GroupId
      result = 31 * result + SelectedDocumentTypeId
      result = 31 * result + if (DocumentTypeDialogPassiveMode) 1 else 0
      return result
    }

    override fun toString(): String {
      return "ActionSettingsToDocumentType(cx=$cx, cy=$cy, GroupId=$GroupId, SelectedDocumentTypeId=$SelectedDocumentTypeId, DocumentTypeDialogPassiveMode=$DocumentTypeDialogPassiveMode)"
    }
  }

  private class ActionSettingsToPriority(
          private val cx: Int,
          private val cy: Int,
          private val priorityValue: Int
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_settings_to_priority

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putInt("cx", this.cx)
      result.putInt("cy", this.cy)
      // The key here is PRIORITY_VALUE rather than the parameter name, so the priority destination
      // has to read that exact spelling.
      result.putInt("PRIORITY_VALUE", this.priorityValue)
      return result
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other?.javaClass != javaClass) return false

      other as ActionSettingsToPriority

      if (cx != other.cx) return false
      if (cy != other.cy) return false
      if (priorityValue != other.priorityValue) return false

      return true
    }

    override fun hashCode(): Int {
      var result = cx
      result = 31 * result + cy
      result = 31 * result + priorityValue
      return result
    }

    override fun toString(): String {
      return "ActionSettingsToPriority(cx=$cx, cy=$cy, PRIORITYVALUE=$priorityValue)"
    }
  }

  /**
   * Carries a User object instead of plain values, so getArguments has to pick a Bundle method
   * that can store it.
   */
  private class ActionSettingsToVerifyPhone(
          private val user: User,
          private val skippable: Boolean
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_settings_to_verify_phone

    @Suppress("UNCHECKED_CAST")
    override fun getArguments(): Bundle {
      val result = Bundle()
      // The branch is chosen from the declared User class, not the runtime object. If User is
      // Parcelable, putParcelable is used even when it is also Serializable. If it is neither,
      // getArguments throws UnsupportedOperationException before the skippable flag is written.
      if (Parcelable::class.java.isAssignableFrom(User::class.java)) {
        result.putParcelable("user", this.user as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(User::class.java)) {
        result.putSerializable("user", this.user as Serializable)
      } else {
        throw UnsupportedOperationException(User::class.java.name +
                " must implement Parcelable or Serializable or must be an Enum.")
      }
      result.putBoolean("skippable", this.skippable)
      return result
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other?.javaClass != javaClass) return false

      other as ActionSettingsToVerifyPhone

      // Whether two verify-phone directions match therefore depends on how User defines equals,
      // and the hash below depends on User.hashCode in the same way.
      if (user != other.user) return false
      if (skippable != other.skippable) return false

      return true
    }

    override fun hashCode(): Int {
      var result = user.hashCode()
      result = 31 * result + if (skippable) 1 else 0
      return result
    }

    override fun toString(): String {
      return "ActionSettingsToVerifyPhone(user=$user, skippable=$skippable)"
    }
  }

  /**
   * Stores its User exactly as the verify-phone action does, with the same
   * Parcelable-then-Serializable order and the same exception when User supports neither.
   */
  private class ActionSettingsToResetPassword(
          private val user: User,
          private val resetMode: Boolean
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_settings_to_reset_password

    @Suppress("UNCHECKED_CAST")
    override fun getArguments(): Bundle {
      val result = Bundle()
      if (Parcelable::class.java.isAssignableFrom(User::class.java)) {
        result.putParcelable("user", this.user as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(User::class.java)) {
        result.putSerializable("user", this.user as Serializable)
      } else {
        throw UnsupportedOperationException(User::class.java.name +
                " must implement Parcelable or Serializable or must be an Enum.")
      }
      // The key is snake case, reset_mode, unlike the property name, so the reset password
      // destination must read it under that spelling.
      result.putBoolean("reset_mode", this.resetMode)
      return result
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other?.javaClass != javaClass) return false

      other as ActionSettingsToResetPassword

      if (user != other.user) return false
      if (resetMode != other.resetMode) return false

      return true
    }

    override fun hashCode(): Int {
      var result = user.hashCode()
      result = 31 * result + if (resetMode) 1 else 0
      return result
    }

    override fun toString(): String {
      return "ActionSettingsToResetPassword(user=$user, resetMode=$resetMode)"
    }
  }
}
