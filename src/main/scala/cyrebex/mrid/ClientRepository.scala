/*
 * Declares the storage contract for clients: writes return a Future row count, and lookups return
 * OptionT, which stays empty when no matching client exists.
 */
package cyrebex.mrid

import java.util.UUID

import cats.data.OptionT
import ejisan.scalauthx.HashedCredential
import cyrebex.mrid.error.SubjectError

import scala.concurrent.Future

trait ClientRepository extends SubjectRepository[Client] {

    /**
     * Yields a SubjectError only when the subject fails a check; an empty result means no error.
     */
    def validate(idSubject: UUID): OptionT[Future, SubjectError]

    def add(client: Client): Future[Int]

    def find(id: UUID): OptionT[Future, Client]

    def find(id: UUID, isEnable: Boolean, isRestricted: Boolean): OptionT[Future, Client]

    def updateHashedSecret(id: UUID, newSecret: HashedCredential): Future[Int]

    def delete(id: UUID): Future[Int]

}
