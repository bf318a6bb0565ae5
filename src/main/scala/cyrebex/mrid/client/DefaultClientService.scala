/*
 * Checks a client's secret against its stored hash and replaces that hash with a newly generated
 * one. Both paths use the shared hasher instance.
 */
package cyrebex.mrid.client

import java.util.UUID

import cats.data.EitherT
import cats.implicits._
import ejisan.scalauthx.HashedCredentialFactory
import cyrebex.mrid.{Client, ClientRepository, ClientService}
import cyrebex.mrid.error.SubjectError
import cyrebex.mrid.error.SubjectError._

import scala.concurrent.{ExecutionContext, Future}

trait DefaultClientService[R <: ClientRepository]
  extends ClientService {

  def clientRepo: R

  val hasher = new HashedCredentialFactory(
    1,
    "PBKDF2WithHmacSHA512",
    "NativePRNGNonBlocking",
    32,
    32,
    20000
  )

  def authenticate(id: UUID, secret: String, isRestricted: Boolean)(
      implicit ec: ExecutionContext
  ): EitherT[Future, SubjectError, Client] =
    // If no client is found, the result is SubjectNotFoundError and no hashing happens. If a
    // client is found but the secret does not match, the result is AuthenticationError.
    clientRepo
      .find(id, true, isRestricted)
      .toRight[SubjectError](SubjectNotFoundError)
      .flatMapF(
        client =>
          hasher
            .verify(secret, client.hashedSecret)
            .map(isValid => {
              if (isValid) Right(client)
              else Left(AuthenticationError)
            })
      )

  def updateSecret(idClient: UUID, secret: String)(
      implicit ec: ExecutionContext
  ): Future[Boolean] =
    for {
      // The secret is hashed before the repository is called, so if hashing fails, the Future
      // fails without any update.
      hashedSecret <- hasher.generate(secret)
      // succeeds only when exactly one row was updated
      res <- clientRepo
        .updateHashedSecret(idClient, hashedSecret)
        .map(_ == 1)
    } yield res
}
