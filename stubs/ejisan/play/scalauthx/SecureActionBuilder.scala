// Stand-in for the unserved play-scalauthx library: only the members this project calls.
package ejisan.play.scalauthx

import scala.concurrent.{ ExecutionContext, Future }
import play.api.mvc._

/** A request that carries the subject it acts for. */
class ScalauthxRequest[A, S](request: Request[A], val subject: S) extends WrappedRequest[A](request)

/**
 * An action builder that runs its block for requests that pass invokeEither. Its defaults need no
 * running application: the global context, and a parser that leaves the body empty (pick another
 * with apply(bodyParser)).
 */
trait SecureActionBuilder[R[_], E[_]] extends ActionBuilder[R, AnyContent] {

  def invokeEither[A](request: Request[A], success: R[A] => Future[Result], failure: Option[E[A] => Future[Result]]): Future[Result]

  def onUnauthorized[A](request: E[A]): Future[Result]

  def invokeBlock[A](request: Request[A], block: R[A] => Future[Result]): Future[Result] =
    invokeEither(request, block, None)

  protected def executionContext: ExecutionContext = ExecutionContext.global

  def parser: BodyParser[AnyContent] = BodyParsers.utils.ignore(AnyContentAsEmpty: AnyContent)
}
