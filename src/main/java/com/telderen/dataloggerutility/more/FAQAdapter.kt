/*
 * Feeds an ExpandableListView with FAQ entries read from string-array resources: each question is
 * a group whose only child is its answer. createGroups loads the full lists, and filterItems
 * rebuilds the filtered pair that every view and count method reads. The two filtered lists must
 * stay the same length and in step, index for index.
 */
package com.telderen.dataloggerutility.more

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView
import com.telderen.dataloggerutility.R

class FAQAdapter(context: Context) : BaseExpandableListAdapter() {

    private var mContext: Context = context
    /**
     * Full lists matched by index: answers[i] belongs to questions[i].
     */
    private var questions = listOf<String>()
    private var answers = listOf<String>()
    var filteredQuestions = mutableListOf<String>()
    var filteredAnswers = mutableListOf<String>()

    init {
        createGroups()
    }

    fun createGroups() {
        questions = mContext.resources.getStringArray(R.array.faq_questions).toList()
        answers = mContext.resources.getStringArray(R.array.faq_answers).toList()
        filterItems(null)
    }

    /**
     * A null query restores every entry. Any other query keeps the pairs whose question or answer
     * contains it, ignoring case. An empty string matches every entry, since every text contains
     * it.
     */
    fun filterItems(query: String?) {
        if (query == null) {
            // These are fresh copies, so later clear() calls never touch the full lists.
            filteredQuestions = questions.toMutableList()
            filteredAnswers = answers.toMutableList()
        } else {
            filteredQuestions.clear()
            filteredAnswers.clear()
            // The loop walks by question index, so answers needs at least as many items as
            // questions.
            for (index in 0 until questions.size) {
                val question = questions[index]
                val answer = answers[index]
                if (question.contains(query, true) || answer.contains(query, true)) {
                    filteredQuestions.add(question)
                    filteredAnswers.add(answer)
                }
            }
        }
        // Makes the list re-query counts and views after either branch.
        notifyDataSetChanged()
    }

    override fun getGroup(groupPosition: Int): Any {
        return filteredQuestions[groupPosition]
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        val view = convertView
                ?: (mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.faq_group, parent, false)

        val textView = view.findViewById<TextView>(R.id.faq_group_text)
        textView.text = filteredQuestions[groupPosition]

        return view
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        // childPosition is ignored because each group has exactly one child.
        return filteredAnswers[groupPosition]
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        val view = convertView
                ?: (mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.faq_content, parent, false)

        val textView = view.findViewById<TextView>(R.id.faq_content_text)
        textView.text = filteredAnswers[groupPosition]

        return view
    }

    override fun getGroupCount(): Int {
        return filteredQuestions.size
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return 1
    }

    override fun getGroupId(groupPosition: Int): Long {
        // The question's place in the whole list, so an expanded question stays with its text.
        return questions.indexOf(filteredQuestions[groupPosition]).toLong()
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return false
    }

    /**
     * Lets the list keep expansion state across filtering by matching group ids.
     */
    override fun hasStableIds(): Boolean {
        return true
    }

}
