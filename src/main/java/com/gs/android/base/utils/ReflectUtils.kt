package com.gs.android.base.utils

object ReflectUtils {

    /**
     * Reads a declared field of the object, whatever its visibility, as a string; "" when the
     * field is missing or null.
     */
    fun getFieldValueByFieldName(fieldName: String, target: Any): String {
        return try {
            val field = target.javaClass.getDeclaredField(fieldName)
            field.isAccessible = true
            field.get(target)?.toString() ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
