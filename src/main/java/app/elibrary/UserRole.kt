package app.elibrary

/** Role of the user who opens the e-book reader. */
enum class UserRole {
    TEACHER,
    STUDENT,
    PARENT
}
