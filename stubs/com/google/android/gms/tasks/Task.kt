// Stand-in for play-services-tasks' Task, served only as an Android archive; the project uses it as a type alone.
package com.google.android.gms.tasks

/**
 * Unlike the library's Task, this one declares no abstract methods.
 */
abstract class Task<TResult>
