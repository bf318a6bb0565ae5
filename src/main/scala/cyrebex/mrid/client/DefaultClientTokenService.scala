package cyrebex.mrid.client

import cats.data.OptionT
import cats.implicits._
import java.time.Instant
import java.util.UUID
import scala.concurrent.{ExecutionContext, Future}
import cyrebex.mrid.{Token, TokenRepository, TokenService}
import cyrebex.mrid.error.DatabaseInsertException
import cyrebex.mrid.parameter.BearerToken

trait DefaultClientTokenService[R <: TokenRepository] extends TokenService {

  def tokenRepo: R

  /** Verify the access token
   *
   * @param accessToken client access token
   * @param ec ExecutionContext
   * @return OptionT of Token
   */
  override def verifyToken(accessToken: String)(implicit ec: ExecutionContext): OptionT[Future, Token] =
    Token.extractSignedToken(accessToken) match {
      case Some((idClient, issuedAt, _)) =>
        // The issuedAt inside the token picks the stored row. Only an unexpired row that also
        // verifies the full token string is returned.
        tokenRepo.find(idClient, issuedAt, isExpierd = false).filter(_.verifySignedToken(accessToken))

      case None => OptionT.none
    }

  /** Issue an access token for a client
   *
   * @param idClient client id
   * @param ec ExecutionContext
   */
  override def issueToken(idClient: UUID)(implicit
      ec: ExecutionContext
  ): Future[Token] = {
    // Tokens expire ten minutes (600 seconds) after issue.
    val token = Token(idClient, BearerToken, Instant.now().plusSeconds(10 * 60))

    tokenRepo.add(token).map {
      // Exactly one inserted row counts as success. Any other count fails the Future.
      case 1 => token
      case _ => throw DatabaseInsertException(token)
    }
  }

  /** Revoke access token of a client
   *
   * @param idClient client id
   * @param issuedAt unix timestamp when the token was issued
   * @param ec ExecutionContext
   */
  override def revokeToken(idClient: UUID, issuedAt: Long)(implicit ec: ExecutionContext): Future[Int] =
    // Revocation sets the expiry to the current epoch second instead of deleting the row.
    tokenRepo.updateExpiresAt(idClient, issuedAt, Instant.now().getEpochSecond)

}
