/*
 * Provides two action builders that authenticate a client before an action runs:
 * SecureClientAction checks credentials from the request, and SecureClientApiAction checks a
 * token. Each wraps the EitherT returned by secureActionApi, turning success into an authenticated
 * request and failure into a FailedRequest. invokeEither runs authentication, then calls the
 * success handler or the failure path, which defaults to a 401.
 */
package cyrebex.mrid
package client

import scala.concurrent.{ ExecutionContext, Future }

import cats.data.EitherT
import cats.implicits._

import play.api.mvc._
import play.api.mvc.Results.Unauthorized

import ejisan.play.scalauthx._

trait DefaultSecureClientActionSupport[SAA <: DefaultSecureClientActionApi[_, _, _]] {
  import secureaction._

  /**
   * Implementations supply the API that does both kinds of client authentication; the builders
   * only adapt its results.
   */
  val secureActionApi: SAA

  protected type R[A] = AuthenticatedRequest[A, Client]
  protected type RA[A] = AuthenticatedApiRequest[A, Client]
  protected type AuthzError[A] = FailedRequest[A]
  private type Req[A] = Request[A]

  object SecureClientAction extends SecureActionBuilder[R, AuthzError] {
    /**
     * cats needs this to get a Functor for Future, which the map and leftMap on EitherT below rely
     * on.
     */
    private implicit val ec: ExecutionContext = executionContext

    def authenticate[A](request: Req[A]): EitherT[Future, AuthzError[A], R[A]] =
      secureActionApi.authenticateClientByCredentials(request)
        .map { client => new AuthenticatedRequest(request, client) }
        .leftMap { subjectError => new FailedRequest(request, subjectError) }

    def onUnauthorized[A](request: AuthzError[A]): Future[Result] =
      // Every failure gets the same 401, whatever its error, with a WWW-Authenticate header built
      // for "mrid.client".
      Future successful Unauthorized.withHeaders(BasicAuthCredential.wwwAuthenticateHeader("mrid.client"))

    // Falls back to onUnauthorized when no failure handler is given
    def invokeEither[A](request: Req[A], success: R[A] => Future[Result], failure: Option[AuthzError[A] => Future[Result]]): Future[Result] =
      // fold here yields a Future of a Future, so flatten collapses it into one Future[Result].
      authenticate(request).fold(
        reqWithError => failure.map(_(reqWithError)).getOrElse(onUnauthorized(reqWithError)),
        reqWithSubject => success(reqWithSubject)).flatten
  }

  object SecureClientApiAction extends SecureActionBuilder[RA, AuthzError] {
    private implicit val ec: ExecutionContext = executionContext

    def authenticate[A](request: Req[A]): EitherT[Future, AuthzError[A], RA[A]] =
      secureActionApi.authenticateClientByToken(request)
        .map { case (client, token) => new AuthenticatedApiRequest[A, Client](request, client, token) }
        .leftMap { subjectError => new FailedRequest(request, subjectError) }

    def onUnauthorized[A](request: AuthzError[A]): Future[Result] =
      Future successful Unauthorized.withHeaders(BasicAuthCredential.wwwAuthenticateHeader("mrid.client"))

    // Falls back to onUnauthorized when no failure handler is given
    def invokeEither[A](request: Req[A], success: RA[A] => Future[Result], failure: Option[AuthzError[A] => Future[Result]]): Future[Result] =
      authenticate(request).fold(
        reqWithError => failure.map(_(reqWithError)).getOrElse(onUnauthorized(reqWithError)),
        reqWithSubject => success(reqWithSubject)).flatten
  }
}
