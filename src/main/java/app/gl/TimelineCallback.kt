package app.gl

/**
 * The listener a timeline view can hold for its owner.
 */
interface TimelineCallback
