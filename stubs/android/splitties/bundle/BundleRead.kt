// Stand-in for splitties.bundle.read, the one member the served splitties 3.0.0 lacks: written from
// this app's call; reads the intent's extras through the spec.
package splitties.bundle

import android.content.Intent

inline fun <Spec : BundleSpec, R> Spec.read(intent: Intent, crossinline block: Spec.() -> R): R =
    intent.withExtras(this) { block() }
