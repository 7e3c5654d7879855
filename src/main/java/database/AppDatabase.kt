package database

/**
 * The app's database handle, handed to HomeActivity by its component. The data itself lives in
 * Realm; nothing reads a member of this handle.
 */
class AppDatabase
