package kk.securenote.utility;

/* One row of table passwordrecovery: a security question and its answer */
public class ForgetPwdBean {

	private String question;
	private String answer;

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}
}
