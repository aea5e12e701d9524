/* Stand-in for the survey platform: a survey instance of a record. */
package pt.bratevex.comquest.model.data;

public class SurveyInstance {
}
