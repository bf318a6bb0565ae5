/*
 * Wraps a Play request with an authenticated principal and its token, passing the principal's
 * subject on to the underlying scalauthx request.
 */
package cyrebex.mrid.secureaction

import play.api.mvc.Request
import ejisan.scalauthx.{PresentSubject, Principal}
import ejisan.play.scalauthx.ScalauthxRequest
import java.util.UUID
import cyrebex.mrid.Token

class AuthenticatedApiRequest[A, P <: Principal[UUID]]
(request: Request[A], val principal: P, val token: Token)
  extends ScalauthxRequest[A, PresentSubject[UUID]](request, principal.toSubject)
