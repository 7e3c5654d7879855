package com.garmevex.dictate.rules.helper

/**
 * Rounds the last two digits to the hundred, up or down depending on their value
 */
fun Long.roundLastNumberDiffZero(): Long {
    if (this == 0L) return 0
    var valueS = this
    var hundred: Long = 100
    val lastHundred: Long = valueS % hundred

    // Positive remainders: 1207 gives 1300, 1203 gives 1200, 1230 gives 1200, 1250 gives 1300.
    if (lastHundred > 0 ) {
        //Between 6 and 9, or 50 and more, round up to the next hundred
        if (lastHundred < 10 && lastHundred > 5) {
            valueS += hundred

        } else if (lastHundred >= 50) {
            valueS += hundred

        }
        valueS -= lastHundred


        //Is less than 0
    } else if (lastHundred < 0) {
        valueS += lastHundred * (-1)

        if((lastHundred < -5 && lastHundred > -10) || lastHundred <= -50){
            valueS -= hundred
        }

    }


    return valueS
}
