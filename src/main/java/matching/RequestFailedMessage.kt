package matching

@Suppress("unused")
class RequestFailedMessage(private val failure: Failure) : () -> String {
    override fun invoke(): String = "Request failed: $failure"
}
