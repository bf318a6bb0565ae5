/*
 * Represents a registered API client as an authentication principal, with its type, hashed secret,
 * timestamps and restriction and disable state. The companion builds new clients, verifies secrets
 * through one shared hasher and writes clients to JSON. Secret hashes are stored as
 * HashedCredential values, so validateSecret only works when a hash was made with settings that
 * the shared hasher can verify.
 */
package cyrebex.mrid

import java.time.Instant
import java.util.UUID

import ejisan.scalauthx.{HashedCredential, HashedCredentialFactory, Principal}
import play.api.libs.json._
import cyrebex.mrid.parameter.ClientType

import scala.concurrent.{ExecutionContext, Future}

case class Client(
    id: UUID,
    clientType: ClientType,
    hashedSecret: HashedCredential,
    registeredAt: Instant,
    updatedAt: Instant,
    isRestricted: Boolean,
    disabledAt: Option[Instant]
) extends Principal[UUID] {

    /**
     * Reuses the implicit Writes, which always builds a JSON object, so the JsObject cast
     * succeeds.
     */
    def toJson: JsObject = Client.Implicits.clientJsonWrites.writes(this).as[JsObject]

    /**
     * A client counts as enabled only while no disable time is recorded.
     */
    def isEnabled: Boolean = disabledAt.isEmpty

    def validateSecret(secret: String)(implicit ec: ExecutionContext): Future[Boolean] =
        Client.hasher.verify(secret, hashedSecret)

}

object Client {

    /**
     * Builds a Client from a seven-field tuple in constructor order, which suits a row mapping
     * that yields tuples.
     */
    val tupled: ((UUID, ClientType, HashedCredential, Instant, Instant, Boolean, Option[Instant])) => Client =
        (attr: (UUID, ClientType, HashedCredential, Instant, Instant, Boolean, Option[Instant])) =>
            new Client(attr._1, attr._2, attr._3, attr._4, attr._5, attr._6, attr._7)

    /**
     * One PBKDF2 HmacSHA512 factory is shared by all clients, for hashing and for verifying.
     */
    val hasher = new HashedCredentialFactory(1, "PBKDF2WithHmacSHA512", "NativePRNGNonBlocking", 32, 32, 20000)

    def apply(clientType: ClientType, hashedSecret: HashedCredential)(implicit ec: ExecutionContext): Client = {
        val now = Instant.now()
        // Gives a new client a random id and the same instant for registered and updated times,
        // unrestricted and not disabled.
        Client(UUID.randomUUID(), clientType, hashedSecret, now, now, isRestricted = false, None)
    }

    object Implicits {

        implicit val clientJsonWrites: Writes[Client] = new Writes[Client] {
            def writes(client: Client): JsValue =
                // Leaves out the hashed secret, writes times as whole epoch seconds (an instant
                // 90.7 seconds after the epoch becomes 90), and reduces the disable time to a
                // flag.
                Json.obj(
                    "id" -> client.id,
                    "client_type" -> client.clientType.value,
                    "registered_at" -> client.registeredAt.getEpochSecond,
                    "updated_at" -> client.updatedAt.getEpochSecond,
                    "is_restricted" -> client.isRestricted,
                    "is_disabled" -> client.disabledAt.isDefined
                )
        }
    }

}
