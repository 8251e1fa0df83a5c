// Stand-in for Flutter's BasicMessageChannel.Reply.
package p1;

public interface d_2 {
    void q(Object reply);
}
