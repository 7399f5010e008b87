package app.marker

import app.Marker

/**
 * Marker interface with a type parameter.
 */
@Marker
interface Marked<R>
