/*
 * Tests session sign-in over HTTP and the ACL checks on /documents for the seeded account, plus a
 * direct session check with a value that is not a UUID.
 */
package cyrebex.mrid

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import play.api.test.FakeRequest

import cyrebex.mrid.Fixture._
import cyrebex.mrid.error.SubjectError.InvalidSessionError

class UserActionTest {

  @Test def sessionAuthenticatesAndTheAclAuthorizes(): Unit = {
    assertEquals(401, send("GET", "/account").statusCode)
    // Keeps only the cookie's name=value, before the first ';', dropping its attributes.
    val cookie = send("POST", s"/login?account=${seed.account}").headers.firstValue("Set-Cookie").get.split(';').head
    val account = send("GET", "/account", "Cookie" -> cookie)
    assertEquals((200, seed.account.toString), (account.statusCode, account.body))
    assertEquals(200, send("GET", "/documents", "Cookie" -> cookie).statusCode)
    // View comes through the group, but the account's own deny refuses Delete.
    assertEquals(401, send("DELETE", "/documents", "Cookie" -> cookie).statusCode)
  }

  @Test def aSessionThatIsNoUuidIsInvalid(): Unit = {
    // The session uses "account", the key that userActionApi.sessionKey yields.
    val request = FakeRequest().withSession("account" -> "not a uuid")
    assertEquals(Left(InvalidSessionError), await(example.userActionApi.authenticateUserBySession(request).value))
  }
}
