// Stand-in for the video engine's track types (outside SDK; types only).
package track

class Tracks

class DashVideoTracksGroup
