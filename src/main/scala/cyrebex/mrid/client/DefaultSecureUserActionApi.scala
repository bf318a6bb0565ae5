/*
 * Authenticates a user of a Play request and, optionally, checks an ACL for them. The session
 * value stored under the asynchronously supplied session key is parsed as a UUID and passed to
 * accountRepo.findValid. Every failure short-circuits as a SubjectError inside EitherT.
 */
package cyrebex.mrid.client

import java.util.UUID

import cats.data.{EitherT, OptionT}
import cats.implicits._
import ejisan.scalauthx.{Permissions, Principal}
import play.api.mvc.Request
import cyrebex.mrid.error.SubjectError
import cyrebex.mrid.secureaction.{SecureActionApi, SecureUserActionApi}
import cyrebex.mrid.SubjectRepository

import scala.concurrent.{ExecutionContext, Future}
import scala.util.control.Exception.catching

trait DefaultSecureUserActionApi[S <: Principal[UUID],
                                 SR <: SubjectRepository[S],
                                 DAWGS <: DefaultACLsWithGroupService[_, _, _]]
  extends SecureActionApi with SecureUserActionApi[S] {

  def accountRepo: SR
  def sessionKey: Future[String]
  def aclService: DAWGS

  override def authenticateUserBySession[A](request: Request[A])
                                           (implicit ec: ExecutionContext): EitherT[Future, SubjectError, S] =
    // A request whose session lacks the key becomes AuthenticationError. The ascription widens it
    // to SubjectError so the later error cases fit the same type.
    OptionT(
      sessionKey map { request.session.get }
    ).toRight(SubjectError.AuthenticationError: SubjectError) subflatMap { stringUUID =>
      // A malformed UUID string gives InvalidSessionError instead of throwing.
      catching(classOf[IllegalArgumentException]) opt { UUID.fromString(stringUUID) } toRight {
        SubjectError.InvalidSessionError
      }
    } flatMap accountRepo.findValid

  def authenticateUserBySession[A](request: Request[A],
                                   reml: String,
                                   actions: Permissions.ValueSet)
                                  (implicit ec: ExecutionContext): EitherT[Future, SubjectError, S] =
    // The ACL check runs only after authentication succeeds. The attempt's value is discarded, and
    // the account itself is returned.
    authenticateUserBySession(request) flatMap { account =>
      aclService.attempt(account.id, reml, actions) map { _ => account }
    }
}
