package com.daldavel.android.sightsinging

import com.daldavel.android.sightsinging.report.dateFormatter
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import java.lang.reflect.Type
import java.util.Date

/**
 * Last fallback for dates the two Gson formats could not read: a number is taken as milliseconds
 * since the epoch, anything else as the stored "yyyy/MM/dd" text.
 */
class CustomDateDeserializer : JsonDeserializer<Date> {
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): Date {
        val primitive = json as? JsonPrimitive
        return if (primitive?.isNumber == true) Date(primitive.asLong) else dateFormatter.parse(json.asString)
    }
}
