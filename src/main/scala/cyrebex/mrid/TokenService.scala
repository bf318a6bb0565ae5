/*
 * Declares asynchronous token operations: verifying a signed string into an optional Token,
 * issuing one for a subject UUID, and revoking by subject and issue time.
 */
package cyrebex.mrid

import java.util.UUID

import scala.concurrent.{ ExecutionContext, Future }

import cats.data.OptionT

trait TokenService {

  /**
   * Takes the dot-separated string built by Token.signedToken.
   */
  def verifyToken(signedToken: String)(
    implicit ec: ExecutionContext): OptionT[Future, Token]

  def issueToken(idSubject: UUID)(
    implicit ec: ExecutionContext): Future[Token]

  def revokeToken(idSubject: UUID, issuedAt: Long)(
    implicit ec: ExecutionContext): Future[Int]
}
