/*
 * Holds one text message between two number strings, along with check-in and check-out timestamps.
 * The constructor stamps check-in with the current time. Check-out stays null until one of the
 * CheckOut overloads is called. Each overload pair either uses the current time or takes a
 * caller-supplied date.
 */
package DravaNia;

import java.util.Date;

public class himMessage {

	private String sNumber;
	private String aNumber;
	private Date checkInDate;
	private Date checkOutDate;
	private String Text;
	public himMessage(String sNumber , String aNumber, String text) {
		this.sNumber = sNumber;
		this.aNumber = aNumber;
		this.Text = text;
		// Sets checkInDate at creation, so a new message already carries its arrival time.
		this.CheckIn();
	}
	public void CheckIn(){
		this.checkInDate = new Date();
	}
	public void CheckIn(Date checkInDate){
		this.checkInDate = checkInDate;
	}
	public void CheckOut(){
		this.checkOutDate = new Date();
	}
	public void CheckOut(Date checkOutDate){
		this.checkOutDate = checkOutDate;
	}
	public String getsNumber() {
		return sNumber;
	}
	public void setsNumber(String sNumber) {
		this.sNumber = sNumber;
	}
	public String getaNumber() {
		return aNumber;
	}
	public void setaNumber(String aNumber) {
		this.aNumber = aNumber;
	}
	public String getText() {
		return Text;
	}
	public void setText(String text) {
		this.Text = text;
	}
	@Override
	public String toString() {
		return "from: "+ this.sNumber + " to: " + this.aNumber + " text: " + this.Text;
	}
}
