package app.di2

import android.content.Context
import androidx.core.content.ContextCompat
import database.AppDatabase
import java.util.concurrent.Executor

/**
 * HomeActivity's module: the database handle and the main-thread executor of its context.
 */
class AppModule(private val context: Context) {

    fun getDatabase(): AppDatabase = AppDatabase()

    fun getMainExecutor(): Executor = ContextCompat.getMainExecutor(context)
}
