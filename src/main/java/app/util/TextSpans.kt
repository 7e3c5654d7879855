/*
 * Builds styled SpannableStrings for task and subject rows, either a name line followed by a birth
 * date and visitor id line, or a three-line subject header. Text is assembled in a StringBuilder,
 * trimmed in the task builders, and spans are then placed by index ranges computed from the
 * lengths of the pieces. Birth dates are parsed with one SimpleDateFormat and re-formatted with
 * another. Some span or parse failures are passed to LoggerDelegate.emitter when one is set.
 */
package app.util

import android.text.SpannableString
import android.text.Spanned
import android.text.style.TextAppearanceSpan

import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.model.Subject
import com.garmevex.dictate.rules.domain.model.Task

import java.text.SimpleDateFormat
import java.util.Locale

object TextSpans {

/**
 * Returns the title and a count that is 2 when a newline was appended before the birth date or
 * visitor id, otherwise 1. titleSpan covers the name or tag, and numberSpan covers the second
 * line.
 */
fun buildTaskTitle(
    task: Task,
    titleSpan: TextAppearanceSpan,
    numberSpan: TextAppearanceSpan,
    dobParserDateFormat: SimpleDateFormat,
    dobDateFormat: SimpleDateFormat,
    tagTitle: String?
): Pair<SpannableString, Int> {
    val titleStringBuilder = StringBuilder()
    // An invalid task shows only the tag, with titleSpan over all of it.
    if (!task.isValid()) {
        tagTitle?.let { tag ->
            titleStringBuilder.append(tag)
        }
        // start is measured on the trimmed text, so it marks the end of the tag text.
        val start = titleStringBuilder.trim().length
        val title = SpannableString(titleStringBuilder.trim())
        if (start > 0) {
            title.setSpan(
                titleSpan,
                0,
                start,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return Pair(title, 1)
    }
    var start = 0
    var length1 = 0
    var length2 = 0
    var length4 = 1
    val mergeFields = task.latestTranscription?.mergeFields
    if (mergeFields != null) {
        titleStringBuilder.append(formatMergeLastFirst(mergeFields))
        if (titleStringBuilder.isBlank() && tagTitle != null) {
            titleStringBuilder.append(tagTitle)
        }
        // start marks the end of the name or tag text, before any newline, and numberSpan begins
        // here.
        start = titleStringBuilder.length
        val vid = mergeFields.visitorId
        length2 = vid.length
        var dob = mergeFields.dob
        if (vid.isEmpty() && dob.isEmpty()) {
            length4 = 1
        } else {
            titleStringBuilder.append("\n")
            length4 = 2
        }
        try {
            // The string is parsed with dobDateFormat and re-formatted with dobParserDateFormat; a
            // null parse result empties dob, so only the visitor id remains.
            dob = if (dob.isNotEmpty()) {
                dobDateFormat.parse(dob)?.let { d ->
                    dobParserDateFormat.format(d).trim()
                } ?: ""
            } else {
                ""
            }
        } catch (ex: Exception) {
            // an unparsable date is shown as stored
        }
        length1 = dob.length
        // The " | " separator is added only when both values are present.
        if (length1 > 0) {
            titleStringBuilder.append(dob.uppercase(Locale.getDefault()))
            if (length2 > 0) {
                titleStringBuilder.append(" | ").append(vid)
            }
        } else {
            titleStringBuilder.append(vid)
        }
    } else {
        if (tagTitle != null) {
            titleStringBuilder.append(tagTitle)
        }
        start = titleStringBuilder.length
    }
    // Offsets below were counted on the untrimmed builder, so trimming can make them exceed the
    // text; setSpan throws on such ranges, and the catch passes the exception to the emitter.
    val title = SpannableString(titleStringBuilder.trim())
    try {
        if (start > 0) {
            title.setSpan(
                titleSpan,
                0,
                start,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        // offset counts the characters between the fields: one for the newline when either field
        // exists, plus three for " | " when both do.
        var offset = 0
        if (length1 > 0 || length2 > 0) {
            offset++
        }

        if (length1 > 0 && length2 > 0) {
            offset += 3
        }

        // Example: a name of length 9, a formatted birth date of length 10 and a visitor id of
        // length 6 give startAt 9 + 10 + 6 + 1 + 3 = 29, the full text length, so numberSpan runs
        // from the newline to the end.
        val startAt = (length1 + start + length2) + offset // add all the needed extra offsets
        // startAt exceeds start only when a birth date or visitor id exists; the end is clamped to
        // title.length because the trim may have shortened the text.
        if (startAt > start) {
            title.setSpan(
                numberSpan,
                start,
                if (startAt < title.length) startAt else title.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    } catch (ex: Exception) {
        LoggerDelegate.emitter?.invoke(ex)
    }
    return Pair(title, length4)
}


/**
 * Builds three lines: the admit date, the name with an optional programme, then birth date, sex
 * and alternative id. No trim is applied, so the span offsets match the text exactly; an empty
 * admit date leaves an empty first line with a zero-length span.
 */
fun buildSubjectHeader(
    subject: Subject,
    admitDateSpan: TextAppearanceSpan,
    nameSpan: TextAppearanceSpan,
    dobVidSpan: TextAppearanceSpan,
    dobDateFormat: SimpleDateFormat,
    dobParseDateFormat: SimpleDateFormat,
    admitDateFormat: SimpleDateFormat
): SpannableString {
    val admitDateStr = subject.admitDate?.let { admitDateFormat.format(it).uppercase(Locale.getDefault()).trim() } ?: ""

    val alternativeName = formatSubjectLastFirstAlt(subject)

    // Unlike the task builders, a parse failure here is logged and the birth date is dropped.
    val dob = try {
        dobParseDateFormat.parse(subject.birth)?.let { d ->
            dobDateFormat.format(d)
        } ?: ""
    } catch (ex: Exception) {
        LoggerDelegate.emitter?.invoke(ex)
        ""
    }
    val nhs = subject.alternativeId

    val gender = subject.subjectSex?.uppercase(Locale.ROOT) ?: ""

    // Branches are checked in order; without a birth date only the alternative id is shown, even
    // when the sex is known.
    val dobNhs = when {
        dob.isNotEmpty() && nhs.isNotEmpty() && gender.isNotEmpty() -> {
            "DOB: ${dob.uppercase(Locale.getDefault())} | ($gender) | $nhs"
        }
        dob.isNotEmpty() && nhs.isNotEmpty() -> "DOB: ${dob.uppercase(Locale.getDefault())} | $nhs"
        dob.isNotEmpty() && gender.isNotEmpty() -> "DOB: ${dob.uppercase(Locale.getDefault())} | ($gender)"
        dob.isNotEmpty() -> "DOB: ${dob.uppercase(Locale.getDefault())}"
        else -> {
            nhs
        }
    }

    val programme = subject.prefix.trim()

    val prog = if (programme.isNotEmpty()) " ($programme)" else ""

    val spanEnd = (admitDateStr.length)
    val spanStart1 = spanEnd + 1
    // Example: with an admit date of length 11, a name of length 8 and the programme " (X)" of
    // length 4, the name line starts at 12 after the newline and ends at 11 + 8 + 4 + 1 = 24, the
    // second newline, so nhsStart is 25.
    val nameEnd = spanEnd + alternativeName.length + prog.length + 1
    val nhsStart = nameEnd + 1

    val span1 = admitDateStr.length
    val span3 = dobNhs.length

    val title = SpannableString(StringBuilder("$admitDateStr\n$alternativeName$prog\n$dobNhs"))
    title.setSpan(
        admitDateSpan,
        0,
        span1,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    title.setSpan(
        nameSpan,
        spanStart1,
        nameEnd,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    title.setSpan(
        dobVidSpan,
        nhsStart,
        nhsStart + span3,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    return title
}

/**
 * Builds only the birth date and visitor id line, with no name; without merge fields it shows the
 * tag unstyled, and an invalid task yields empty text.
 */
fun buildTaskSubtitle(
    task: Task,
    numberSpan: TextAppearanceSpan,
    dobParserDateFormat: SimpleDateFormat,
    dobDateFormat: SimpleDateFormat,
    tagTitle: String?
): SpannableString {
    val titleStringBuilder = StringBuilder()
    if (!task.isValid()) {
        return SpannableString(titleStringBuilder)
    }
    var length1 = 0
    var length2 = 0
    val mergeFields = task.latestTranscription?.mergeFields
    if (mergeFields != null) {
        val vid = mergeFields.visitorId
        length2 = vid.length
        var dob = mergeFields.dob
        if (vid.isNotEmpty() || dob.isNotEmpty()) {
            // Nothing precedes this newline, so the final trim removes it.
            titleStringBuilder.append("\n")
        }
        try {
            dob = if (dob.isNotEmpty()) {
                dobDateFormat.parse(dob)?.let { d ->
                    dobParserDateFormat.format(d).trim()
                } ?: ""
            } else {
                ""
            }
        } catch (ex: Exception) {
            // an unparsable date is shown as stored
        }
        length1 = dob.length
        if (length1 > 0) {
            titleStringBuilder.append(dob.uppercase(Locale.getDefault()))
            if (length2 > 0) {
                titleStringBuilder.append(" | ").append(vid)
            }
        } else {
            titleStringBuilder.append(vid)
        }
    } else if (tagTitle != null) {
        titleStringBuilder.append(tagTitle)
    }
    val title = SpannableString(titleStringBuilder.trim())
    try {
        if (length1 > 0 || length2 > 0) {
            // numberSpan covers the whole text and, being inclusive at both ends, also extends
            // over text inserted at its edges.
            title.setSpan(
                numberSpan,
                0,
                title.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        }
    } catch (ex: Exception) {
    }
    return title
}

/**
 * Builds the name line alone, falling back to the tag when the formatted name is empty or merge
 * fields are missing; an invalid task yields empty text.
 */
fun buildTaskTitleLine(task: Task, titleSpan: TextAppearanceSpan, tagTitle: String?): SpannableString {
    var setSpanStartTitle = 0
    val titleStringBuilder = StringBuilder()
    if (!task.isValid()) {
        return SpannableString(titleStringBuilder)
    }
    val mergeFields = task.latestTranscription?.mergeFields
    if (mergeFields != null) {
        val name = formatMergeLastFirst(mergeFields)
        setSpanStartTitle = name.length
        if (setSpanStartTitle == 0) {
            tagTitle?.let { tag ->
                titleStringBuilder.append(tag)
                setSpanStartTitle = tag.length
            }
        } else {
            titleStringBuilder.append(name)
        }
        // The stored end is one past the text length and setSpan subtracts one, so the span covers
        // the whole name or tag; a name of length 8 gives 9 here and a span from 0 to 8.
        setSpanStartTitle += 1
    } else if (tagTitle != null) {
        titleStringBuilder.append(tagTitle)
        setSpanStartTitle = tagTitle.length
    }
    val title = SpannableString(titleStringBuilder.trim())
    try {
        if (setSpanStartTitle > 0) {
            title.setSpan(
                titleSpan,
                0,
                setSpanStartTitle - 1,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        }
    } catch (ex: Exception) {
    }
    return title
}
}
