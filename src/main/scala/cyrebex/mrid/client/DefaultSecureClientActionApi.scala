/*
 * Authenticates the client behind a Play request from its Authorization header, either by HTTP
 * Basic credentials whose username must parse as a UUID or by a bearer token. Both paths run in
 * EitherT over Future and stop at the first failing step with a SubjectError. The token path
 * verifies the token, loads the client named by its subject, then rejects restricted or disabled
 * clients. Implementers supply the repository, client service and token service.
 */
package cyrebex.mrid.client

import cyrebex.mrid.{Client, ClientRepository, ClientService, Token, TokenService}
import cyrebex.mrid.error.SubjectError
import cyrebex.mrid.secureaction.{SecureActionApi, SecureClientActionApi}

import cats.data.{EitherT, OptionT}
import cats.implicits._

import ejisan.play.scalauthx.BasicAuthCredential
import ejisan.play.scalauthx.BearerTokenCredential

import play.api.http.HeaderNames
import play.api.mvc.Request

import java.util.UUID

import scala.concurrent.{ExecutionContext, Future}

trait DefaultSecureClientActionApi[
    CR <: ClientRepository,
    CS <: ClientService,
    TS <: TokenService
] extends SecureActionApi with SecureClientActionApi {
  import SubjectError._
  import cyrebex.mrid.error.OIDCError._

  def clientRepo: CR
  def clientService: CS
  def tokenService: TS

  override def authenticateClientByCredentials[A](
      request: Request[A]
  )(
      implicit ec: ExecutionContext
  ): EitherT[Future, SubjectError, Client] = for {
    credentials <- OptionT
                    .fromOption[Future] {
                      request.headers.get(HeaderNames.AUTHORIZATION).flatMap { body =>
                        try {
                          val basic = BasicAuthCredential.fromHeaderBody(body)
                          // UUID.fromString throws IllegalArgumentException on a malformed
                          // username; catching it turns that case into None, so it ends as
                          // AuthenticationError just like a missing header.
                          Some((UUID.fromString(basic.username), basic.password))
                        } catch {
                          case _: IllegalArgumentException => None
                        }
                      }
                    }
                    .toRight[SubjectError](AuthenticationError)
    client <- clientService.authenticate(credentials._1, credentials._2)
  } yield client

  override def authenticateClientByToken[A](
      request: Request[A]
  )(
      implicit ec: ExecutionContext
  ): EitherT[Future, SubjectError, (Client, Token)] = {
    // Kept as an Option so both token errors can carry the raw header, including None when it is
    // absent.
    val authzHeader = request.headers.get(HeaderNames.AUTHORIZATION)
    for {
      credential <- OptionT
                     .fromOption[Future] {
                       authzHeader.flatMap { body =>
                         try {
                           Some(BearerTokenCredential.fromHeaderBody(body))
                         } catch {
                           case _: IllegalArgumentException => None
                         }
                       }
                     }
                     .toRight[SubjectError](OIDC(IllegalTokenFormatError(authzHeader)))
      // A header that is not a bearer credential gives IllegalTokenFormatError, while a
      // well-formed token that fails verification gives IllegalTokenError.
      token <- tokenService
                .verifyToken(credential.token68)
                .toRight[SubjectError](OIDC(IllegalTokenError(authzHeader)))
      client <- clientRepo
                 .find(token.idSubject)
                 .toRight[SubjectError](SubjectNotFoundError)
                 .subflatMap { client =>
                   // Restriction is checked first, so a client that is both restricted and
                   // disabled gets SubjectRestrictedError.
                   if (client.isRestricted)
                     Left(SubjectRestrictedError(client.id))
                   else if (!client.isEnabled)
                     Left(SubjectDisabledError(client.id))
                   else
                     Right(client)
                 }
    } yield (client, token)
  }
}
