package app.marker

import app.Marker

/**
 * Marker interface without a type parameter.
 */
@Marker
interface MarkedPlain
