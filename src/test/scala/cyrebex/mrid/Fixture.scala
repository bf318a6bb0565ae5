/*
 * Holds one seeded example application and its server, shared by all test classes and built lazily
 * on first use. It provides helpers to await futures, store fresh clients and accounts, and send
 * HTTP requests with Basic or Bearer headers. Because the state is shared, tests create their own
 * clients, accounts or realms rather than changing the seed's.
 */
package cyrebex.mrid

import java.net.URI
import java.net.http.{ HttpClient, HttpRequest, HttpResponse }
import java.time.Instant
import java.util.{ Base64, UUID }

import scala.concurrent.duration._
import scala.concurrent.{ Await, ExecutionContext, Future }

import cyrebex.mrid.example.{ Account, Example }
import cyrebex.mrid.parameter.Confidential

/** One example application, seeded and served on a free loopback port, shared by the tests. */
object Fixture {

  implicit val ec: ExecutionContext = ExecutionContext.global

  lazy val example = new Example
  /**
   * Awaited on first access, so the seeded ids are complete before any test reads them.
   */
  lazy val seed    = await(example.seed())
  /**
   * Port 0 binds a free loopback port; the server starts on the first access, normally from send.
   */
  lazy val server  = example.start("127.0.0.1", 0, Example.randomSecret())

  /**
   * Waits at most 30 seconds, then throws a timeout exception.
   */
  def await[A](future: Future[A]): A = Await.result(future, 30.seconds)

  /** Stores a client with the seed's secret; each has its own id, so tokens issued alike don't clash. */
  def newClient(isRestricted: Boolean = false, disabledAt: Option[Instant] = None): Client = {
    // Hashes the seed's secret, so basic(client.id, seed.secret) authenticates the new client.
    val client = Client(Confidential, await(Client.hasher.generate(seed.secret)))
      .copy(isRestricted = isRestricted, disabledAt = disabledAt)
    await(example.clientRepo.add(client))
    client
  }

  def newAccount(idGroups: UUID*): UUID = {
    val account = Account(UUID.randomUUID(), idGroups)
    // Any idGroups must be ids of accounts made earlier by this method.
    example.accountRepo.subjects.put(account.id, account)
    account.id
  }

  private val http = HttpClient.newHttpClient()

  def send(method: String, path: String, headers: (String, String)*): HttpResponse[String] = {
    // Reading server here starts it on first use; httpPort.get throws if no HTTP port was bound.
    val request = HttpRequest.newBuilder(URI.create(s"http://127.0.0.1:${server.httpPort.get}$path"))
      .method(method, HttpRequest.BodyPublishers.noBody())
    headers.foreach { case (name, value) => request.header(name, value) }
    http.send(request.build(), HttpResponse.BodyHandlers.ofString())
  }

  def basic(id: UUID, secret: String): (String, String) =
    "Authorization" -> ("Basic " + Base64.getEncoder.encodeToString(s"$id:$secret".getBytes("UTF-8")))

  def bearer(token: String): (String, String) = "Authorization" -> s"Bearer $token"
}
