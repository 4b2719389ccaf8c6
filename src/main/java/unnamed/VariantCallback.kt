/*
 * Single-method callback invoked with an Android Gradle build variant.
 */
package unnamed

import com.android.build.gradle.api.BaseVariant

interface VariantCallback {

    fun onVariant(variant: BaseVariant)
}
