// Stand-in for an interface of the Flutter engine's text-editing plug-in; no member is used here.
package io.flutter.plugin.editing

interface a_2
