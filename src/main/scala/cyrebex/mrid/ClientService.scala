/*
 * Authenticates clients by id and secret and changes their secrets. Its helpers fix the
 * restriction flag to false and run authentication before any secret change.
 */
package cyrebex.mrid

import java.util.UUID

import cats.data.EitherT
import cats.implicits._
import cyrebex.mrid.error.SubjectError

import scala.concurrent.{ExecutionContext, Future}

trait ClientService {

    /**
     * Fixes isRestricted to false for the common case.
     */
    def authenticate(idClient: UUID, secret: String)(implicit ec: ExecutionContext): EitherT[Future, SubjectError, Client] =
        authenticate(idClient, secret, isRestricted = false)

    def authenticate(idClient: UUID, secret: String, isRestricted: Boolean)(implicit ec: ExecutionContext): EitherT[Future, SubjectError, Client]

    def updateSecret(idClient: UUID, secret: String)(implicit ec: ExecutionContext): Future[Boolean]

    def updateSecret(idClient: UUID, secret: String, newSecret: String)(implicit ec: ExecutionContext): EitherT[Future, SubjectError, Boolean] =
        // Authentication runs first; if it fails, its SubjectError ends the chain and updateSecret
        // is never called, and otherwise the Future[Boolean] result is lifted into the right side.
        authenticate(idClient, secret).semiflatMap(_ => updateSecret(idClient, newSecret))

}
