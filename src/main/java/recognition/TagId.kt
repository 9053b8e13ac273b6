/*
 * Each call to generate makes a new tag from a random UUID.
 */
package recognition

import java.util.UUID

/**
 * Tags every request of one recognition.
 */
data class TagId(val id: String)

object TagIdGenerator {
    fun generate(): TagId = TagId(UUID.randomUUID().toString())
}
