/*
 * Empty final class with no members, constructor body or state of its own.
 */
package ru.valnolin.messenger;

public final class ValnolinApp_ComponentTreeDeps {
}
