/*
 * Adapts the session-based API into a Play action helper. SecureUserAction wraps a found subject
 * in AuthenticatedRequest and any SubjectError in FailedRequest. Failed requests are answered with
 * a bare 401.
 */
package cyrebex.mrid.client

import java.util.UUID

import cats.data.EitherT
import cats.implicits._
import ejisan.scalauthx.{Permissions, Principal}
import play.api.mvc.{Request, Result, Results}
import cyrebex.mrid.secureaction.{AuthenticatedRequest, FailedRequest, SecureActionAuthZSupport}

import scala.concurrent.{ExecutionContext, Future}

trait DefaultSecureUserActionSupport[S <: Principal[UUID],
                                     SAA <: DefaultSecureUserActionApi[S, _, _]] {

  val secureActionApi: SAA

  /**
   * The type lambda fixes S, so that AuthenticatedRequest fits the single-parameter request type
   * that SecureActionAuthZSupport expects.
   */
  object SecureUserAction extends SecureActionAuthZSupport[({ type L[A] = AuthenticatedRequest[A, S] })#L] {

    override def authenticate[A](request: Request[A])
                                (implicit ec: ExecutionContext): EitherT[Future, FailedRequest[A], AuthenticatedRequest[A, S]] =
      secureActionApi.authenticateUserBySession(request) map {
        new AuthenticatedRequest(request, _)
      } leftMap {
        new FailedRequest(request, _)
      }

    /**
     * Delegates to the overload that also calls aclService.attempt, so authentication and
     * authorization form one chain.
     */
    override def authorize[A](request: Request[A], reml: String, actions: Permissions.ValueSet)
                             (implicit ec: ExecutionContext): EitherT[Future, FailedRequest[A], AuthenticatedRequest[A, S]] =
      secureActionApi.authenticateUserBySession(request, reml, actions) map {
        new AuthenticatedRequest(request, _)
      } leftMap {
        new FailedRequest(request, _)
      }

    /**
     * The wrapped error is ignored, so every failure that reaches here gives the same 401 with no
     * body.
     */
    override def onUnauthorized[A](request: FailedRequest[A]): Future[Result] =
      Future.successful { Results.Unauthorized }
  }
}
