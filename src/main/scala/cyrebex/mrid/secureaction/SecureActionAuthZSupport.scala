package cyrebex.mrid.secureaction

import scala.concurrent.{ExecutionContext, Future}
import cats.data.EitherT
import cats.implicits._
import play.api.mvc._
import play.api.mvc.Results._
import ejisan.scalauthx.{Permissions, Subject}
import ejisan.play.scalauthx.{ScalauthxRequest, SecureActionBuilder}
import java.util.UUID

/** A [[SecureActionBuilder]] that authenticates its requests and can authorize them per realm. */
trait SecureActionAuthZSupport[RS[_] <: ScalauthxRequest[_, _ <: Subject[UUID]]]
  extends SecureActionBuilder[RS, FailedRequest] {

  /**
   * Makes the builder's own context implicit for the Future and EitherT steps below.
   */
  implicit private val ec: ExecutionContext = executionContext

  def authenticate[A](request: Request[A])(implicit ec: ExecutionContext): EitherT[Future, FailedRequest[A], RS[A]]

  def authorize[A](request: Request[A], reml: String, actions: Permissions.ValueSet)
                  (implicit ec: ExecutionContext): EitherT[Future, FailedRequest[A], RS[A]]

  def onUnauthorized[A](request: FailedRequest[A]): Future[Result]

  def invokeEither[A](
    request: Request[A],
    success: RS[A] => Future[Result],
    failure: Option[FailedRequest[A] => Future[Result]]): Future[Result] =
    // A failure goes to the caller's handler if given, else onUnauthorized; flatten merges both
    // branches' Futures.
    authenticate(request).fold(
      error => failure.map(_(error)).getOrElse(onUnauthorized(error)),
      success
    ).flatten.map { result =>
      // Writes the session back explicitly: the result's own session if it set one, otherwise the
      // request's.
      result.withSession(result.session(request))
    }

  /**
    * Create an action builder that can authorize its requests for
    * access to resources in a specific realm.
    *
    * @param reml A realm where the intended resources belong.
    * @param actions A set of permissions to access the resources.
    * @return An instance of [[SecureActionAuthZSupport.AuthorizableSecureAction]].
    */
  def apply(reml: String, actions: Permissions.ValueSet): AuthorizableSecureAction =
    // Each call builds a separate builder bound to this realm and permission set.
    new AuthorizableSecureAction(reml, actions)

  class AuthorizableSecureAction(reml: String, actions: Permissions.ValueSet)
    extends SecureActionBuilder[RS, FailedRequest] {

    /**
     * Failures here yield a bare 401, not the outer builder's onUnauthorized.
     */
    def onUnauthorized[A](request: FailedRequest[A]): Future[Result] =
      Future.successful(Unauthorized)

    def invokeEither[A](
      request: Request[A],
      success: RS[A] => Future[Result],
      failure: Option[FailedRequest[A] => Future[Result]]): Future[Result] =
      // Checks against the bound realm and actions via authorize instead of authenticate.
      authorize(request, reml, actions).fold(
        error => failure.map(_(error)).getOrElse(onUnauthorized(error)),
        success
      ).flatten.map { result =>
        result.withSession(result.session(request))
      }

  }

}
