/*
 * Shared callback object whose invoke does nothing, for use as an empty action.
 */
package ru.valnolin.messenger

private object NoOpAction : () -> Unit {
    override fun invoke() {}
}
