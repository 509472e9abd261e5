// Stand-in for the ad SDK's native scene lookup (adscene.NativeSceneResolver): the scene id the
// native view is bound under; the SDK's per-app scene mapping is not here, so a scene is its own id.
package adscene

import android.content.Context

object NativeSceneResolver {
    fun resolve(context: Context, scene: String): String = scene
}
