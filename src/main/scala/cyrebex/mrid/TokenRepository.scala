/*
 * Asynchronous storage contract for Token values, each addressed by its subject UUID together with
 * its issue time in epoch seconds.
 */
package cyrebex.mrid

import java.util.UUID

import scala.concurrent.Future

import cats.data.OptionT

trait TokenRepository {

  def add(token: Token): Future[Int]

  def get(idSubject: UUID): Future[Seq[Token]]

  def find(idSubject: UUID, issuedAt: Long): OptionT[Future, Token]

  /**
   * Also filters on expiry state.
   */
  def find(
    idSubject: UUID,
    issuedAt: Long,
    isExpierd: Boolean): OptionT[Future, Token]

  def updateExpiresAt(
    idSubject: UUID,
    issuedAt: Long,
    expiresAt: Long): Future[Int]

  def delete(idSubject: UUID, issuedAt: Long): Future[Int]

  def cleanExpiredTokens(): Future[Int]
}
