/*
 * Carries a repository request's outcome as a status, an optional payload and message, and a
 * numeric status code. Callers build it through the companion factories, each of which fixes the
 * status and fills the unused fields with null.
 */
package dk.velberel.bnet.repositories.helpers

data class RequestResponseResource<out T>(
    val status: RepoRequestStatusType,
    val data: T?,
    val message: String?,
    val statusCode: Int
) {
    companion object {
        fun <T> success(data: T?, statusCode: Int = 200): RequestResponseResource<T> {
            return RequestResponseResource(
                RepoRequestStatusType.SUCCESS, data, null, statusCode
            )
        }

        fun <T> error(msg: String?, data: T?, statusCode: Int): RequestResponseResource<T> {
            return RequestResponseResource(
                RepoRequestStatusType.ERROR, data, msg, statusCode
            )
        }

        /**
         * A loading result always has status code 0 and no message, so check status before
         * trusting statusCode.
         */
        fun <T> loading(data: T?): RequestResponseResource<T> {
            return RequestResponseResource(
                RepoRequestStatusType.LOADING, data, null, 0
            )
        }
    }
}
