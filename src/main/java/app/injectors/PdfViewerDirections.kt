/*
 * Builds the navigation action from the user manual list to the PDF viewer. The companion factory
 * wraps a file path and a file name in a private NavDirections, which hands both to the
 * destination as strings under the keys "PDFFilePath" and "PDFFilename".
 */
package app.injectors

import android.os.Bundle
import androidx.navigation.NavDirections
import com.garmevex.speech.write.R

class PdfViewerDirections {
  companion object PdfViewerDirectionsFactory {
    fun toPdfViewer(PDFFilePath: String, PDFFilename: String): NavDirections =
      ActionUserManualListToPdfViewer(PDFFilePath, PDFFilename)
  }

  private class ActionUserManualListToPdfViewer(
    private val PDFFilePath: String,
    private val PDFFilename: String
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_user_manual_list_to_pdf_viewer

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("PDFFilePath", this.PDFFilePath)
      result.putString("PDFFilename", this.PDFFilename)
      return result
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      // The exact class check rejects null and every other NavDirections, so the cast below cannot
      // fail; hashCode folds in the same two fields, so equal directions hash alike.
      if (other?.javaClass != javaClass) return false

      other as ActionUserManualListToPdfViewer

      if (PDFFilePath != other.PDFFilePath) return false
      if (PDFFilename != other.PDFFilename) return false

      return true
    }

    override fun hashCode(): Int {
      var result = PDFFilePath.hashCode()
      result = 31 * result + PDFFilename.hashCode()
      return result
    }

    override fun toString(): String {
      return "ActionUserManualListToPdfViewer(PDFFilePath=$PDFFilePath, PDFFilename=$PDFFilename)"
    }
  }
}
