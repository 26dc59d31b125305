/*
 * Builds the multi-line log strings used for crash reports, each starting with CUSTOMER_LOG and
 * the current user id. The four wrapLogs overloads differ only in which fields follow the id.
 * Every nullable field is passed through fixNotNull.
 */
package ru.meltavan.customerclient.common

import ru.meltavan.customerclient.NewDataSharing.Collections.Collections

fun wrapLogs(code: Int, exceptionName: String, exceptionMessage: String?): String{
    return  "CUSTOMER_LOG \n UserID: ${getUserID()} --> " +
            "\nErrorCode: $code --> " +
            "\nExceptionClass:  ${fixNotNull(exceptionName)} --> " +
            "\nExceptionMessage: ${fixNotNull(exceptionMessage)}"
}

/**
 * Returns the ID of the user held by Collections.me(), or -1 when me() or its user is null, so a
 * log can be built before anyone is signed in.
 */
fun getUserID(): Int {
    if(Collections.me() != null && Collections.me()?.user != null){
        return Collections.me()?.user?.ID!!
    } else {
        return -1
    }
}

fun wrapLogs(exception: Throwable, stackTrace: String?): String{
    return  "CUSTOMER_LOG \n UserID: ${getUserID()} --> " +
            "\nStackTrace: ${fixNotNull(stackTrace)} --> " +
            "\nExceptionMessage: ${fixNotNull(exception.message)}"
}

fun wrapLogs(methodName: String?, errorMessage: String?): String{
    return  "CUSTOMER_LOG \n UserID: ${getUserID()} --> " +
            "\n\nExceptionMethod: ${fixNotNull(methodName)} --> " +
            "\n\nErrorMessage: ${fixNotNull(errorMessage)}"
}

fun wrapLogs(messageLog: String?): String {
    return  "CUSTOMER_LOG \n UserID: ${getUserID()} --> " +
            "\nLogMessage: ${fixNotNull(messageLog)}"
}
