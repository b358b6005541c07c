/*
 * Gson type token for a map of Int keys to Double lists.
 */
package com.daldavel.android.sightsinging.sightsing

import com.google.gson.reflect.TypeToken

class ResultedPitchValuesTypeToken : TypeToken<Map<Int, List<Double>>>()
