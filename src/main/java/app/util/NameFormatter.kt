/*
 * Builds display strings for people from MergeFields and Subject records. The name builders trim
 * each part, skip blank parts and join the rest with single spaces. The last-first builders give
 * "Last, First" when both are present and otherwise fall back to the space-joined form. The
 * MergeFields builders also append a prefix in parentheses. buildSubjectLine joins a name, an id
 * and a reformatted birth date with " | " through appendPart.
 */
package app.util

import com.garmevex.dictate.rules.domain.model.MergeFields
import com.garmevex.dictate.rules.domain.model.Subject
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Appends a non-blank part, followed by the separator when addSeparator is true; callers pass true
 * only when a later part is non-blank.
 */
private fun appendPart(sb: StringBuilder, part: String, addSeparator: Boolean) {
    if (!part.isBlank()) {
        sb.append(part)
        if (addSeparator) {
            sb.append(" | ")
        }
    } else {
        val len = sb.length
        if (len > 3) {
            // removeRange returns a new sequence; sb itself is left unchanged
            sb.removeRange(len - 3, len)
        }
    }
}

fun buildFullName(fields: MergeFields?): StringBuilder {
    var first = ""
    var middle = ""
    var last = ""
    var prefix = ""
    if (fields != null) {
        first = fields.firstName?.trim() ?: ""
        middle = fields.middleName?.trim() ?: ""
        last = fields.lastName?.trim() ?: ""
        prefix = fields.prefix ?: ""
        // For example, prefix "Dr" becomes " (Dr)", carrying its own leading space so it can be
        // appended straight after the name; the prefix itself is not trimmed.
        if (prefix.length > 0) prefix = " ($prefix)"
    }

    val fullName = StringBuilder()
    if (!first.isBlank()) {
        fullName.append(first)
        // A space is added only if a later part is non-blank, so first "Ann", middle "" and last
        // "Lee" give "Ann Lee" with no doubled or trailing space.
        if (!middle.isBlank() || !last.isBlank()) {
            fullName.append(" ")
        }
    }
    if (!middle.isBlank()) {
        fullName.append(middle)
        if (!last.isBlank()) {
            fullName.append(" ")
        }
    }
    if (!last.isBlank()) {
        fullName.append(last)
    }
    // The prefix is appended even when every name part is blank, giving just " (Dr)".
    if (!prefix.isBlank()) {
        fullName.append(prefix)
    }
    return fullName
}

/**
 * Uses the same spacing rules as buildFullName, with Subject.name as the first name and no prefix;
 * a null subject yields an empty builder.
 */
fun formatSubjectName(subject: Subject?): StringBuilder {
    var first = ""
    var middle = ""
    var last = ""
    if (subject != null) {
        first = subject.name?.trim() ?: ""
        middle = subject.middleName?.trim() ?: ""
        last = subject.lastName?.trim() ?: ""
    }

    val fullName = StringBuilder()
    if (!first.isBlank()) {
        fullName.append(first)
        if (!middle.isBlank() || !last.isBlank()) {
            fullName.append(" ")
        }
    }
    if (!middle.isBlank()) {
        fullName.append(middle)
        if (!last.isBlank()) {
            fullName.append(" ")
        }
    }
    if (!last.isBlank()) {
        fullName.append(last)
    }
    return fullName
}

fun formatSubjectLastFirst(subject: Subject?): StringBuilder {
    var first = ""
    var last = ""
    if (subject != null) {
        first = subject.name?.trim() ?: ""
        last = subject.lastName?.trim() ?: ""
    }

    val fullName: StringBuilder
    // For example, name "Ann" and lastName "Lee" give "Lee, Ann", which drops the middle name; if
    // either is blank, formatSubjectName keeps the middle name, so "Ann" alone gives "Ann".
    if (!first.isBlank() && !last.isBlank()) {
        fullName = StringBuilder()
        fullName.append(last)
        fullName.append(", ")
        fullName.append(first)
    } else {
        fullName = formatSubjectName(subject)
    }
    return fullName
}

/**
 * Leaves out the middle name in the "Last, First" form and puts the prefix after it, as in "Lee,
 * Ann (Dr)"; if first or last is blank, it falls back to buildFullName.
 */
fun formatMergeLastFirst(fields: MergeFields?): StringBuilder {
    val fullName: StringBuilder

    var first = ""
    var last = ""
    var prefix = ""
    if (fields != null) {
        first = fields.firstName?.trim() ?: ""
        last = fields.lastName?.trim() ?: ""
        prefix = fields.prefix ?: ""
        if (prefix.length > 0) prefix = " ($prefix)"
    }

    if (!first.isBlank() && !last.isBlank()) {
        fullName = StringBuilder()
        fullName.append(last)
        fullName.append(", ")
        fullName.append(first)
        if (!prefix.isBlank()) {
            fullName.append(prefix)
        }
    } else {
        fullName = buildFullName(fields)
    }

    return fullName
}

/**
 * Its code matches formatSubjectLastFirst, so it gives the same output for every input.
 */
fun formatSubjectLastFirstAlt(subject: Subject?): StringBuilder {
    var first = ""
    var last = ""
    if (subject != null) {
        first = subject.name?.trim() ?: ""
        last = subject.lastName?.trim() ?: ""
    }

    val fullName: StringBuilder
    if (!first.isBlank() && !last.isBlank()) {
        fullName = StringBuilder()
        fullName.append(last)
        fullName.append(", ")
        fullName.append(first)
    } else {
        fullName = formatSubjectName(subject)
    }
    return fullName
}

fun buildSubjectLine(
    subjectCompleteName: String,
    subjectNameId: String?,
    subjectDOB: String?,
    simpleDateFormat: SimpleDateFormat,
    birthDateFormat: SimpleDateFormat
): String {
    val line = StringBuilder()

    var nameId = ""
    var dob = ""

    if (subjectNameId != null) {
        nameId = subjectNameId.trim()
    }

    if (subjectDOB != null) {
        dob = subjectDOB.trim()
        if (!dob.isBlank()) {
            try {
                // The date is parsed with birthDateFormat and rewritten with simpleDateFormat; if
                // parsing throws, the trimmed original string stays in dob.
                val dobFormatted = birthDateFormat.parse(dob)
                dob = if (dobFormatted != null) simpleDateFormat.format(dobFormatted) ?: "" else ""
            } catch (e: Exception) {
                // Unparseable dates are shown as given
            }
        }
    }

    // For example, name "Ann Lee", id " 42 " and a blank date give "Ann Lee | 42", because each
    // separator is added only when a later part is non-blank.
    appendPart(line, subjectCompleteName, !nameId.isBlank() || !dob.isBlank())
    appendPart(line, nameId, !dob.isBlank())
    // The date is uppercased with the default locale, which affects formats that produce letters,
    // such as month names.
    appendPart(line, dob.uppercase(Locale.getDefault()), false)

    return line.toString()
}
