/*
 * Pairs a display title with its subject and can travel in a Parcel. The parcel constructor reads
 * the title and then the subject, the same order writeToParcel writes them, so the two must change
 * together.
 */
package subject.picker

import android.os.Parcel
import android.os.Parcelable
import com.garmevex.dictate.rules.domain.model.Subject
import java.io.Serializable

/**
 * Wraps a subject with its display title.
 */
class SubjectItem(
    val title: String,
    val subject: Subject
) : Parcelable, Serializable {
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readParcelable<Subject>(Subject::class.java.classLoader)!!
    )
    companion object CREATOR : Parcelable.Creator<SubjectItem> {
        override fun createFromParcel(parcel: Parcel): SubjectItem = SubjectItem(parcel)

        override fun newArray(size: Int): Array<SubjectItem?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel?.writeString(title)
        parcel?.writeParcelable(subject, flags)
    }

}
