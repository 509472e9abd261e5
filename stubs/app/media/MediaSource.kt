// Stand-in for the video engine's media source (outside SDK).
package media

data class MediaSource(val contentId: String, val url: String)
